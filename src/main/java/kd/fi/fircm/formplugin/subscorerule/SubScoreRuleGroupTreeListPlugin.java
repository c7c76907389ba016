/*
 * A tree list plugin that runs the group license check before the form opens, unless the page was
 * opened from one of three workflow approval forms, and that on each tree node click enables the
 * btnnew button only when the clicked node is the tree's root.
 */
package kd.fi.fircm.formplugin.subscorerule;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.fi.fircm.task.util.FircmLicenseUtil;

public class SubScoreRuleGroupTreeListPlugin extends AbstractTreeListPlugin {
    private static final String WF_APPROVALPAGE_BAC = "wf_approvalpage_bac";
    private static final String WF_APPROVALBILL = "wf_approvalbill";
    private static final String WF_APPROVALDEALPAGE_MOBILE = "wf_approvaldealpagemobile";
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        String originFormId = (String) e.getFormShowParameter().getCustomParam("originFormId");
        // A missing originFormId is null, which equals none of the three ids, so the license check
        // still runs.
        if (!WF_APPROVALPAGE_BAC.equals(originFormId) && !WF_APPROVALDEALPAGE_MOBILE.equals(originFormId) && !WF_APPROVALBILL.equals(originFormId)) {
            FircmLicenseUtil.checkGroupLicense(e);
        }
    }
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        super.treeNodeClick(evt);
        
        String nodeId = evt.getNodeId().toString();
        TreeNode root = this.getTreeModel().getRoot();
        String rootId = root.getId();
        
        // Ids are compared ignoring case, and any node other than the root, including a child
        // group, disables btnnew.
        if (!rootId.equalsIgnoreCase(nodeId)) {
            this.getView().setEnable(Boolean.FALSE, new String[] { "btnnew" });
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[] { "btnnew" });
        }
    }
}
