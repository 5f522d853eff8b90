package com.torretix.main.view;

public interface DragGridListener {
    /**
     * 重新排列数据
     * 
     * @param oldPosition
     * @param newPosition
     */
    public void reorderItems(int oldPosition, int newPosition);

    /**
     * 设置某个item隐藏
     * 
     * @param hidePosition
     */
    public void setHideItem(int hidePosition);
    /**
     * 移除指定位置的item
     */
    public void removeItem(int removePosition);
    
    /**
     * Returns the item at a position untyped; callers must cast to their own item type.
     */
    public Object getHoldOnItem(int position);
}
