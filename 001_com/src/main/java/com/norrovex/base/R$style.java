package com.norrovex.base;

/**
 * Style id, type byte 0x12: 2131886313 = 0x7F1200E9.
 */
public final class R$style {
    public static final int FullScreenDialogFragmentTheme = 2131886313;

    private R$style() {
    }
}
