package com.velrator.smc.report;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 报告项
 * ReportItem
 */
public class ReportItem {

    /**
     * 标签名称
     */
    private String label;

    /**
     * 是否选中
     */
    private boolean selected;

    /**
     * 当前选中的子节点数量
     */
    private int selectionCount;

    /**
     * 数据
     */
    private Object data;

    /**
     * 父节点
     */
    private ReportItem parent;

    /**
     * 子节点
     */
    private Set<ReportItem> children;

    /**
     * 构造器
     * @param label 报告项标签名
     */
    public ReportItem(String label) {
        // The label drives hashCode and equals, so it must be non-null and must not change while
        // the item sits in a parent's children set.
        this.label = label;
        this.selected = false;
        this.selectionCount = 0;
        // Insertion-ordered so the dialog tree and the toString dump list children in the order
        // they were added.
        this.children = new LinkedHashSet<>();
    }

    /**
     * 删除子节点
     * @param child 子节点对象
     * @return boolean 是否删除成功
     */
    public boolean removeChild(ReportItem child) {
        boolean result = this.children.remove(child);

        // Only a selected child was counted, so only its removal lowers the count.
        if (result && child.getSelected()) {
            --this.selectionCount;

            if (this.selectionCount == 0) {
                this.selected = false;
            }
        }

        return result;
    }

    /**
     * 添加子节点
     * @param child 子节点
     * @return 添加成功：true，添加失败：false
     */
    public boolean addChild(ReportItem child) {
        child.setParent(this);
        // The parent is set before add, so a rejected duplicate still has its parent replaced with
        // this item.
        boolean result = this.children.add(child);

        // A duplicate means equal label and equal parent chain, so it changes neither the count
        // nor the selection.
        if (! result) {
            return result;
        }

        if (child.getSelected()) {
            this.selectionCount++;
        }

        // Never clears selected; adding an unselected child leaves an already selected parent
        // selected.
        if (this.selectionCount > 0) {
            this.selected = true;
        }

        return result;
    }

    /**
     * 得到子节点
     * @param label 子节点标签
     * @return ReportItem 子节点对象；若未找到，返回null
     */
    public ReportItem getChild(String label) {
        for (ReportItem child : this.children) {
            if (child.getLabel().equals(label)) {
                return child;
            }
        }
        return null;
    }

    /**
     * 得到子节点
     * @return child 子节点对象
     */
    public Set<ReportItem> getChildren() {
        return this.children;
    }


    /**
     * 得到报告项标签名
     * @return label 报告项标签名
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * 设置是否选中
     * @param selected 是否选中
     * @return void
     */
    public void setSelected(boolean selected) {
        this.selected = selected;

        // Pushes the state down first so every descendant's count is settled before ancestors
        // recount their direct children.
        handleChild(this);
        handleParent(this);
    }

    /**
     * 得到是否选中
     * @return selected 是否选中
     */
    public boolean getSelected() {
        return this.selected;
    }

    /**
     * 得到选中的子节点数量
     * @return selectionCount 选中的子节点数量
     */
    public int getSelectionCount() {
        return this.selectionCount;
    }

    /**
     * 得到父节点对象
     * @return ReportItem 父节点对象
     */
    public ReportItem getParent() {
        return this.parent;
    }

    /**
     * 重写toString()方法，将ReportItem对象转换为String
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (getParent() != null) {
            sb.append(getLabel() + " " + getSelected() + " " + getSelectionCount() + "\n");
        }

        // Below an item that printed its own line, its children are indented by one tab.
        getChildren().forEach (child -> sb.append(child.toString(getParent() != null ? "\t" : "")));

        return sb.toString();
    }


    /**
     * 重写hashCode方法
     * @return 整数（String.hashCode()）
     */
    @Override
    public int hashCode() {
        // Consistent with equals, since items that are equal always share a label; items with the
        // same label under different parents only share a bucket.
        return this.getLabel().hashCode();
    }

    /**
     * 重写父类的equal方法
     * @return boolean 是否存在相同对象
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (! (obj instanceof ReportItem)) {
            return false;
        }

        ReportItem item = (ReportItem) obj;

        // Equality walks up the whole parent chain, so two items are equal only if every label on
        // their paths to the root matches.
        if (this.getLabel().equals(item.getLabel())) {
            if (this.getParent() == null) {
                return item.getParent() == null;
            }
            else {
                return this.getParent().equals(item.getParent());
            }
        }
        else {
            return false;
        }
    }

    /**
     * 设置数据
     * @param data 数据
     * @return void
     */
    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return this.data;
    }

    /**
     * 将本项及其所有子项转换为带缩进的字符串
     * @param tab 缩进
     * @return String
     */
    private String toString(String tab) {
        StringBuilder sb = new StringBuilder();

        // Each level adds one tab, so a grandchild of the root prints with one tab because the
        // root's own line is skipped.
        sb.append(tab + getLabel() + " " + getSelected() + " " + getSelectionCount() + "\n");

        getChildren().forEach (child -> sb.append(child.toString(tab + "\t")));

        return sb.toString();
    }

    private void setParent(ReportItem parent) {
        this.parent = parent;
    }

    /**
     * 处理子节点
     * @param item 节点对象
     * @return void
     */

    private void handleChild(ReportItem item) {
        for(ReportItem child : item.getChildren()) {
            // Writes the field directly, bypassing setSelected, to avoid running handleParent once
            // per descendant.
            child.selected = item.getSelected();
            handleChild(child);
            // Adjusts the parent's count once per child and clamps it to 0..children.size();
            // selecting a parent whose count is already full leaves it at the size, and clearing
            // takes it toward 0.
            item.selectionCount = (child.getSelected()) ? (Math.min(item.selectionCount+1, item.getChildren().size())) :  (Math.max(item.selectionCount-1, 0));
        }
    }

    /**
     * 处理父节点
     * @param item 节点对象
     * @return void
     */
    private void handleParent(ReportItem item) {
        int selectionCount = 0;

        ReportItem p = item.getParent();

        if (p == null) {
            return;
        }

        // Count selected children.
        for(ReportItem childItem : p.getChildren()) {
            if (childItem.getSelected()) {
                ++selectionCount;
            }
        }

        if (selectionCount == 0) {
            // A parent is selected exactly when at least one child is selected, so a partial
            // selection still marks it selected.
            p.selected = false;
        }
        else {
            p.selected = true;
        }

        // Recurses before storing the count, so ancestors recount using p.selected, which is
        // already set; the count itself is not read on the way up.
        handleParent(p);
        p.selectionCount = selectionCount;
    }
}
