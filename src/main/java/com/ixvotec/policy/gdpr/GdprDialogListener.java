/*
 * Callback contract the policy dialog uses to report the user's consent choice.
 */
package com.ixvotec.policy.gdpr;

public interface GdprDialogListener {
    /**
     * 同意政策确认
     */
    void onPositiveClick();

    /**
     * 否定政策确认
     */
    void onNegativeClick();
}
