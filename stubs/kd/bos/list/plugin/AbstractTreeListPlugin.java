/* Host platform stand-in (not the platform): the base of plug-ins of a list with a group tree. */
package kd.bos.list.plugin;

import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.TreeListModel;
import kd.bos.mvc.list.ListView;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
    public TreeListModel getTreeModel() {
        return ((ListView) getView()).getTreeModel();
    }

    public void treeNodeClick(TreeNodeEvent evt) {
    }
}
