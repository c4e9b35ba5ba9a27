package com.qc.app.common.event;

/**
 * 没有字段的请求体，序列化为 {}。
 */
public class EmptyRequest {
}
