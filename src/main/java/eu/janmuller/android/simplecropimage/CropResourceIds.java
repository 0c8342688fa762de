/*
 * Holds three fixed integer identifiers exposed as static fields.
 */
package eu.janmuller.android.simplecropimage;

/**
 * Raw Android resource identifiers.
 */
public final class CropResourceIds {
    public static final int firstResourceId;
    public static final int secondResourceId;
    public static final int thirdResourceId;

    static {
        // Blank finals: each must be assigned exactly once here.
        firstResourceId = 2131165549;
        secondResourceId = 2131165550;
        thirdResourceId = 2131165933;
    }
}
