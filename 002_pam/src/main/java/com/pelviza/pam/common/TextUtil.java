package com.pelviza.pam.common;

import java.awt.FontMetrics;

/**
 * Formats text by ellipising text if the needed length would
 * be greater than a fixed width.
 * The text may be used in any text component whose height and
 * width are known. Font metrics are used to ensure that the text
 * exactly fits the dimensions.
 * <p>
 */
public final class TextUtil
{

    /**
     * Ellipsis dot.
     */
    final static char DOT = '.';

    /**
     * Ellipsis representation.
     */
    final static String ELLIPSIS = "...";

    /**
     * Empty string.
     */
    final static String BADTEXT = "";

    /**
     * Cannot instantiate.
     */
    private TextUtil()
    {
        // Nothing.
    }

    /**
     * Ellipizes text by removing trailing characters and replacing with ellipsis.
     * @param inLabel the string to be formatted.
     * @param width the component width.
     * @param height the component height.
     * @param fm the containers font metrics.
     * @return the possibly formatted text.
     */
    public static final String format(String inLabel, int width, int height, FontMetrics fm)
    {

        String outLabel;
        int neededWidth;
        int fontHeight;
        StringBuffer tmpLabel;
        int[] widths;
        int ellipsisWidth;
        int currentWidth;
        int labelIndex;

        // Any exception, including a null label or font metrics, yields the empty string.
        outLabel = null;
        try {

            // Calculate needed dimensions.
            neededWidth = fm.stringWidth(inLabel);
            fontHeight = fm.getHeight();

            // Create new label.
            if (width <= 0) {
                outLabel = BADTEXT;
            } else if (height < fontHeight) {
                outLabel = BADTEXT;
            } else if (width < neededWidth) {

                tmpLabel = new StringBuffer();
                tmpLabel.ensureCapacity(inLabel.length() + ELLIPSIS.length());
                widths = fm.getWidths();

                // Count the characters that fit next to the ellipsis.
                ellipsisWidth = widths[DOT] * ELLIPSIS.length();
                currentWidth = ellipsisWidth;
                labelIndex = 0;
                // Counts characters until the ellipsis plus prefix reaches the width, so the last
                // counted one may overflow it; then it is not kept.
                while (currentWidth < width) {
                    currentWidth += widths[inLabel.charAt(labelIndex)];
                    ++labelIndex;
                }

                // With two or more characters counted the prefix is followed by the full ellipsis.
                if (labelIndex > 1) {

                    // Trailing characters get replaced by ellipsis.
                    tmpLabel.append(inLabel.substring(0, (currentWidth > width) ? labelIndex - 1 : labelIndex));
                    tmpLabel.append(ELLIPSIS);

                } else if (labelIndex == 1) {

                    // Only show the first character followed by as many dots as fit.
                    currentWidth = widths[inLabel.charAt(0)];
                    if (currentWidth < width) {
                        tmpLabel.append(inLabel.charAt(0));
                        currentWidth += widths[DOT];
                        while (currentWidth < width) {
                            tmpLabel.append(DOT);
                            currentWidth += widths[DOT];
                        }
                    }
                }
                outLabel = new String(tmpLabel);
            } else {
                // Text fits as is.
                outLabel = new String(inLabel);
            }
        } catch (Exception exception) {
            outLabel = BADTEXT;
        }

        return outLabel;
    }
}
