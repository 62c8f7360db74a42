package se.c2.business.entity.tree;

import javax.swing.tree.TreePath;

/**
 * The ids of a folder and its ancestors, root first; its text is the id path, as "1.5.17".
 */
public class XMTreePath extends TreePath {

    private static final long serialVersionUID = 1L;

    public XMTreePath(Object[] ids) {
        super(ids);
    }

    @Override
    public String toString() {
        return TreeUtils.toString(this, ".");
    }
}
