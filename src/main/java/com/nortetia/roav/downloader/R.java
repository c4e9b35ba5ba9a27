package com.nortetia.roav.downloader;

public final class R {
}
