package app.telvarix;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;

import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;

import app.telvarix.boltPojos.SubUserPojo;
import app.telvarix.managers.SessionManager;

/**
 * A user in the branch tree with the users under it: an arrow, a check box and the user name.
 * Its children are added when the node is first shown; a tap on the row opens or closes them.
 */
public class SelectableHeaderHolder extends TreeNode.BaseNodeViewHolder<MyHolder.IconTreeItem> {

    private AppCompatImageView arrowView;

    public SelectableHeaderHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, MyHolder.IconTreeItem value) {
        if (node.getChildren().isEmpty()) {
            addSubUsers(node, value);
        }
        LinearLayout row = MyHolder.createRow(context, node);
        float density = context.getResources().getDisplayMetrics().density;
        arrowView = new AppCompatImageView(context);
        arrowView.setImageResource(value.icon);
        int size = Math.round(20 * density);
        row.addView(arrowView, new LinearLayout.LayoutParams(size, size));
        arrowView.setVisibility(node.isLeaf() ? View.INVISIBLE : View.VISIBLE);
        arrowView.setRotation(node.isExpanded() ? 90 : 0);
        row.addView(MyHolder.createCheckBox(context, value));
        row.addView(MyHolder.createName(context, value));
        return row;
    }

    private void addSubUsers(TreeNode node, MyHolder.IconTreeItem value) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        ArrayList<String> selectedBranches = sessionManager.getSelectedBranchList();
        for (SubUserPojo subUser : sessionManager.getSubUserListFromId(value.id)) {
            boolean hasSubUsers = !sessionManager.getSubUserListFromId(subUser.getSubUserId()).isEmpty();
            MyHolder.IconTreeItem item = new MyHolder.IconTreeItem(value.icon, subUser.getUserName(),
                    subUser.getSubUserId(), selectedBranches.contains(subUser.getUserName()));
            TreeNode child = new TreeNode(item);
            child.setViewHolder(hasSubUsers ? new SelectableHeaderHolder(context) : new MyHolder(context));
            node.addChild(child);
        }
    }

    @Override
    public void toggle(boolean active) {
        if (arrowView != null) {
            arrowView.setRotation(active ? 90 : 0);
        }
    }
}
