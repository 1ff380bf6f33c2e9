// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib), which no registry serves: a list row
// that belongs to a titled section (SuspensionDecoration draws the titles).
package com.mcxtzhang.indexlib.suspension;

public interface ISuspensionInterface {
    /** false: the row gets no section title. */
    boolean isShowSuspension();

    /** The section the row belongs to; a new title starts where it changes. */
    String getSuspensionTag();
}
