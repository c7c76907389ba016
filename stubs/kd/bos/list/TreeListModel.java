/* Host platform stand-in (not the platform): the group tree of a list. */
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public class TreeListModel {
    private final TreeNode root;

    public TreeListModel(TreeNode root) {
        this.root = root;
    }

    public TreeNode getRoot() {
        return root;
    }
}
