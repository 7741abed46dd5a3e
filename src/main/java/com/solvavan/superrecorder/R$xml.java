/*
 * Maps the XML resource names to int IDs 0x7f130000 through 0x7f130007; passing one to
 * Resources.getXml returns a parser over that resource.
 */
package com.solvavan.superrecorder;

public final class R$xml {
    public static final int file_path = 0x7f130000;
    public static final int remote_config_defaults = 0x7f130001;
    public static final int srr_shortcuts = 0x7f130002;
    public static final int standalone_badge = 0x7f130003;
    public static final int standalone_badge_gravity_bottom_end = 0x7f130004;
    public static final int standalone_badge_gravity_bottom_start = 0x7f130005;
    public static final int standalone_badge_gravity_top_start = 0x7f130006;
    public static final int standalone_badge_offset = 0x7f130007;
}
