package com.norrovex.uicompat;

public final class R {
    private R() {
    }
}
