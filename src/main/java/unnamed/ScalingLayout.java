/*
 * Rescales each child's x, y and width by the ratio of the parent's current size to the size last
 * laid out. It then stores that size as the new base, so the next pass scales relative to it. The
 * preferred size reports the farthest right and bottom edges the children would reach at the
 * current parent size, without moving them.
 */
package unnamed;

public final class ScalingLayout extends Layout {
    private int baseWidth;
    private int baseHeight;

    public ScalingLayout(final int w, final int h) {
        baseWidth = w;
        baseHeight = h;
    }

    public void layoutChildren(final ComponentGroup parent) {
        final int count = parent.getChildCount();
        final int width = parent.getWidth();
        final int height = parent.getHeight();
        for (int i = 0; i < count; i++) {
            final Component child = parent.getChild(i);
            // Integer math multiplies before dividing: with base width 100 and parent width 150, x
            // 30 becomes 30*150/100 = 45. Heights are left unscaled.
            child.setX(child.getX() * width / baseWidth);
            child.setY(child.getY() * height / baseHeight);
            child.setWidth(child.getWidth() * width / baseWidth);
        }
        // When the size is unchanged, x*w/w gives back x, so a repeat call moves nothing; without
        // this update each pass would apply the ratio again.
        baseWidth = width;
        baseHeight = height;
    }

    public Dimension getPreferredSize(final ComponentGroup parent) {
        final int width = parent.getWidth();
        final int height = parent.getHeight();
        int w = 0;
        int h = 0;
        for (int n = parent.getChildCount(), i = 0; i < n; i++) {
            final Component child = parent.getChild(i);
            int t = (child.getX() + child.getWidth()) * width / baseWidth;
            if (t > w) {
                w = t;
            }
            // Only the y offset is scaled; the height is added as is, matching layoutChildren.
            t = child.getY() * height / baseHeight + child.getHeight();
            if (t > h) {
                h = t;
            }
        }
        return new Dimension(w, h);
    }
}
