package com.nortetia.roav.base;

/**
 * Application-wide settings held by BaseApplication.
 */
public class Config {
}
