/*
 * Declares four constant int identifiers under androidx.core, each assigned exactly once in the
 * static initializer block when the class is first initialized.
 */
package androidx.core;

public final class R$id {
    public static final int tag_accessibility_pane_title;
    public static final int tag_transition_group;
    public static final int tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners;

    static {
        tag_accessibility_pane_title = 2131099733;
        tag_transition_group = 2131099739;
        tag_unhandled_key_event_manager = 2131099740;
        tag_unhandled_key_listeners = 2131099741;
    }
}
