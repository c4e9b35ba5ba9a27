package com.nortetia.roav.widget;

public final class R {
}
