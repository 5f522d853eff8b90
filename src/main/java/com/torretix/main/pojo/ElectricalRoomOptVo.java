/*
 * Pairs an operation flag with a room entity and that room's item entities. The room starts null
 * and is returned as stored, while the item list is created on demand so it can be filled in
 * place.
 */
package com.torretix.main.pojo;

import com.torretix.main.domain.RoomEntity;
import com.torretix.main.domain.RoomItemEntity;

import java.util.ArrayList;
import java.util.List;

/***
 *
 * 房间
 */
public class ElectricalRoomOptVo {
    private int optFlag;
    private RoomEntity roomEntity = null;

    private List<RoomItemEntity> listRoomItemEntity = null;

    public int getOptFlag() {
        return optFlag;
    }

    public void setOptFlag(int optFlag) {
        this.optFlag = optFlag;
    }

    public RoomEntity getRoomEntity() {
        return roomEntity;
    }

    public void setRoomEntity(RoomEntity roomEntity) {
        this.roomEntity = roomEntity;
    }

    /**
     * Builds and keeps an ArrayList when the field is null, so items added to the returned list
     * stay in this object; a null passed to the setter is replaced the same way on the next call.
     */
    public List<RoomItemEntity> getListRoomItemEntity() {
        if (listRoomItemEntity == null) {
            listRoomItemEntity = new ArrayList<RoomItemEntity>();
        }
        return listRoomItemEntity;
    }

    public void setListRoomItemEntity(List<RoomItemEntity> listRoomItemEntity) {
        this.listRoomItemEntity = listRoomItemEntity;
    }

    @Override
    public String toString() {
        return "ElectricalRoomOptVo{" +
                "optFlag=" + optFlag +
                ", roomEntity=" + roomEntity +
                ", listRoomItemEntity=" + listRoomItemEntity +
                '}';
    }
}
