package com.qc.app.library.view;

/**
 * 空接口.View层的基类接口，所有的View需要实现该接口
 *
 */

public interface MvpView {
}
