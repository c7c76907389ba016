/*
 * Host platform stand-in (not the platform): the view of a list, its records in the list control
 * billlistap. A list with a group tree (metadata "tree <group entity>") has the group without a
 * parent as its root.
 */
package kd.bos.mvc.list;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.TreeListModel;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListView extends FormView implements IListView {
    public ListView(FormShowParameter parameter, MainEntityType formType, FormView parent) {
        super(parameter, formType, parent);
        BillList list = new BillList();
        addControl("billlistap", list);
        list.setEntityId(formType.getName());
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return this.<BillList>getControl("billlistap").getSelectedRows();
    }

    public TreeListModel getTreeModel() {
        String groupEntity = getFormType().getValue("tree", null);
        Object rootId = BusinessDataServiceHelper.query(groupEntity, new QFilter[]{new QFilter("parent", "=", null)}, "id").get(0).getPkValue();
        return new TreeListModel(new TreeNode(String.valueOf(rootId)));
    }

    public void clickTreeNode(Object nodeId) {
        TreeNodeEvent evt = new TreeNodeEvent(this, nodeId);
        getPlugins().stream().filter(p -> p instanceof AbstractTreeListPlugin).forEach(p -> ((AbstractTreeListPlugin) p).treeNodeClick(evt));
    }
}
