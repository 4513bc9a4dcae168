/*
 * Stacks a container's children from top to bottom, stretching each one to the container's inner
 * width, with a fixed gap between them. A child's height is fixed when it is added: the Integer
 * constraint, or otherwise its preferred height at that moment. A stored 0 means its preferred
 * height is read at layout time. Minimum and preferred sizes are cached until invalidateLayout
 * clears them, and the stack is placed at the top, the bottom or the center of the spare height.
 */
package kjui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class VerticalFlowLayout implements LayoutManager2 {
    /**
     * Any alignment other than ALIGNMENT_TOP or ALIGNMENT_BOTTOM, including this one, centers the
     * stack.
     */
    public static int ALIGNMENT_CENTER = 0;

    public static int ALIGNMENT_TOP = 1;

    public static int ALIGNMENT_BOTTOM = 2;

    public static int DEFAULT_COMPONENT_GAP_SIZE = 2;

    public static int DEFAULT_ALIGNMENT = ALIGNMENT_TOP;

    private Dimension minimumSize = null;

    private Dimension preferredSize = null;

    private int gapSize;

    private int alignment;

    /**
     * Height for each child, keyed by component; addLayoutComponent fills it and layoutContainer
     * reads it.
     */
    private Map<Component, Integer> heightMap;

    public VerticalFlowLayout() {
        this(DEFAULT_COMPONENT_GAP_SIZE, DEFAULT_ALIGNMENT);
    }

    public VerticalFlowLayout(int pGapSize, int pAlignment) {
        super();
        heightMap = new HashMap<Component, Integer>();
        gapSize = pGapSize;
        alignment = pAlignment;
    }

    public float getLayoutAlignmentX(Container pContainer) {
        return 0.0f;
    }

    public float getLayoutAlignmentY(Container pContainer) {
        return 0.0f;
    }

    /**
     * Dropping both caches makes the next size query recompute from the current children.
     */
    public void invalidateLayout(Container pContainer) {
        minimumSize = null;
        preferredSize = null;
    }

    public Dimension maximumLayoutSize(Container pContainer) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * A null constraint becomes the child's preferred height at the moment it is added. Any other
     * constraint must be an Integer, or the cast throws ClassCastException, and passing 0 defers
     * the height to layout time.
     */
    public void addLayoutComponent(Component pComponent, Object pConstraints) {
        if (pConstraints == null) {
            pConstraints = pComponent.getPreferredSize().height;
        }
        heightMap.put(pComponent, (Integer)pConstraints);
    }

    public void removeLayoutComponent(Component pComponent) {
        heightMap.remove(pComponent);
    }

    public void layoutContainer(Container pContainer) {
        Insets wCi = pContainer.getInsets();
        int x = wCi.left, y;
        if (alignment == ALIGNMENT_TOP) {
            y = wCi.top;
        } else if (alignment == ALIGNMENT_BOTTOM) {
            // Bottom alignment: a container height of 200 with a preferred stack of 120 (insets
            // included) and a top inset of 5 gives y = 200 - 120 + 5 = 85.
            y = pContainer.getHeight() - preferredLayoutSize(pContainer).height + wCi.top;
        } else {
            // Center alignment takes half the spare height with a right shift: spare 80 and top
            // inset 5 give y = 5 + 40 = 45.
            y = wCi.top + ((pContainer.getHeight() - preferredLayoutSize(pContainer).height) >> 1);
        }
        // Every child gets the full inner width, whatever its preferred width.
        int w = pContainer.getWidth() - (wCi.left + wCi.right);
        Component wComponent;
        int wCh;
        for (int i = 0; i < pContainer.getComponentCount(); i++) {
            wComponent = pContainer.getComponent(i);
            wCh = heightMap.get(wComponent).intValue();
            // A stored height of 0 is resolved from the child's preferred height on every layout
            // pass.
            if (wCh == 0) {
                wCh = wComponent.getPreferredSize().height;
            }
            wComponent.setBounds(x, y, w, wCh);
            y += wCh + gapSize;
        }
    }

    /**
     * A Container with a LayoutManager2 calls the Object-constraint overload, so only a direct
     * call reaches this one.
     */
    public void addLayoutComponent(String pName, Component pComponent) {
        throw new UnsupportedOperationException("Not implemented.");
    }

    /**
     * Width is the widest child minimum, and height is the sum of the minimum heights plus one gap
     * between each pair, plus insets. For example, heights 20 and 30 with gap 2 give 20 + 2 + 30 +
     * 2 - 2 = 52. With no children the subtraction leaves -gapSize before the insets are added.
     */
    public Dimension minimumLayoutSize(Container pContainer) {
        if (minimumSize == null) {
            minimumSize = new Dimension(0, 0);
            Component wComponent;
            Dimension wCms;
            for (int i = 0; i < pContainer.getComponentCount(); i++) {
                wComponent = pContainer.getComponent(i);
                wCms = wComponent.getMinimumSize();
                if (wCms.width > minimumSize.width) {
                    minimumSize.width = wCms.width;
                }
                minimumSize.height += wCms.height + gapSize;
            }
            minimumSize.height -= gapSize;
            Insets wCi = pContainer.getInsets();
            minimumSize.width += wCi.left + wCi.right;
            minimumSize.height += wCi.top + wCi.bottom;
        }
        return minimumSize;
    }

    /**
     * Uses the same sum as minimumLayoutSize, but over the children's current preferred heights
     * rather than the heights stored in heightMap. layoutContainer calls it for bottom and center
     * alignment, and the result stays cached until invalidateLayout.
     */
    public Dimension preferredLayoutSize(Container pContainer) {
        if (preferredSize == null) {
            preferredSize = new Dimension(0, 0);
            Component wComponent;
            Dimension wCps;
            for (int i = 0; i < pContainer.getComponentCount(); i++) {
                wComponent = pContainer.getComponent(i);
                wCps = wComponent.getPreferredSize();
                if (wCps.width > preferredSize.width) {
                    preferredSize.width = wCps.width;
                }
                preferredSize.height += wCps.height + gapSize;
            }
            preferredSize.height -= gapSize;
            Insets wCi = pContainer.getInsets();
            preferredSize.width += wCi.left + wCi.right;
            preferredSize.height += wCi.top + wCi.bottom;
        }
        return preferredSize;
    }
}
