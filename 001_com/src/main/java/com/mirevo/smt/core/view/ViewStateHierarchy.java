/*
 * Keeps dirty flags as bits in a view's byte state, with two bits per Type: a self bit for the
 * view and a children bit meaning something below it is marked. A Type creates a State bound to
 * one view. mark, markChildren, markAncestors and markAll set bits on that view, its descendants
 * or its ancestors, and clear drops both of the Type's bits from that view alone. Every write goes
 * through set, which notifies the view before the byte is stored.
 */
package com.mirevo.smt.core.view;

public class ViewStateHierarchy
{
    protected static class State
    {
        private Type type;
        private View view;

        private State(Type aType, View aView)
        {
            type = aType;
            view = aView;
        }

        private void apply(View aView, byte aMask)
        {
            apply(aView, aMask, null);
        }

        /**
         * Skips the write, and so the notification, when every bit of aMask is already set. With
         * mask 3 and state 1 it writes 3; with state 3 it does nothing.
         */
        private void apply(View aView, byte aMask, View aChildView)
        {
            if (((aView.state & aMask) != aMask))
            {
                set(aView, aView.state | aMask, aChildView);
            }
        }

        /**
         * Removes only this Type's bits. For state 13 and all 12, 13 & 12 is 12 and 13 ^ 12 is 1,
         * so DIRTY_VIEW's self bit survives. It writes and notifies even when nothing was set.
         */
        public State clear()
        {
            set(view, view.state ^ (view.state & type.mask.all));

            return this;
        }

        public Type getType()
        {
            return type;
        }

        public boolean isMarked()
        {
            return (view.state & type.mask.self) != 0;
        }

        public boolean isFamilyMarked()
        {
            return (view.state & type.mask.all) != 0;
        }

        /**
         * Marks the view, then its whole subtree, then its ancestor chain.
         */
        public void markAll()
        {
            mark();
            markChildren();
            markAncestors();
        }

        public State mark()
        {
            mark(view);

            return this;
        }

        public State markAncestors()
        {
            markParent(view);

            return this;
        }

        public State markChildren()
        {
            markChildren(view);

            return this;
        }

        private void mark(View aView)
        {
            apply(aView, type.mask.self);
        }

        /**
         * Puts the children bit only on views that have children, then marks each non-null child
         * and recurses into it, so leaves get just their self bit.
         */
        private void markChildren(View aView)
        {
            if (!aView.getChildren().isEmpty())
            {
                apply(aView, type.mask.children);

                for (View wViewChild : aView.getChildren())
                {
                    if (wViewChild != null)
                    {
                        mark(wViewChild);

                        markChildren(wViewChild);
                    }
                }
            }
        }

        /**
         * Sets the children bit on each ancestor up to the root, passing the view it came from as
         * the child. It keeps climbing even past ancestors that are already marked.
         */
        private void markParent(View aView)
        {
            View wParent = aView.getParent();

            if (wParent != null)
            {
                apply(wParent, type.mask.children, aView);

                markParent(wParent);
            }
        }

        private void set(View aView, int aState)
        {
            set(aView, aState, null);
        }

        private void set(View aView, final int aState, View aChildView)
        {
            // stateChange gets the new value while aView.state still holds the old one.
            aView.stateChange(type, (byte) aState, aChildView);
            aView.state = (byte) aState;
        }
    }

    protected enum Type
    {
        DIRTY_VIEW,
        DIRTY_LAYOUT;

        /**
         * Shift binds looser than multiply, so DIRTY_VIEW gets base 1 and DIRTY_LAYOUT gets base
         * 4, and each Type owns two adjacent bits.
         */
        private Mask mask = new Mask(1 << ordinal() * 2);

        protected State create(View aView)
        {
            return new State(this, aView);
        }
    }

    protected static class Mask
    {
        public final byte self;
        public final byte children;
        public final byte all;

        /**
         * For base 4 this gives self 4, children 8 and all 12; for base 1 it gives 1, 2 and 3.
         */
        private Mask(int aBaseState)
        {
            self = (byte) aBaseState;
            children = (byte) (aBaseState << 1);

            all = (byte) (self + children);
        }
    }
}
