/*
 * Event object wrapping one X2JpushExtrasVo, the extra parameters of a received push notification.
 * The private no-argument constructor makes posters supply it, and subscribers read it through the
 * getter.
 */
package com.torretix.main.bus;

import com.torretix.main.pojo.X2JpushExtrasVo;

public class PushReceivExecEvent extends BaseEvent {
    /**
     * @Fields x2JpushExtrasVo : 推送通知额外参数对象
     */
    private X2JpushExtrasVo x2JpushExtrasVo;
    private PushReceivExecEvent() {
    }
    
    
    public PushReceivExecEvent(X2JpushExtrasVo x2JpushExtrasVo) {
        this.x2JpushExtrasVo = x2JpushExtrasVo;
    }


    public X2JpushExtrasVo getX2JpushExtrasVo() {
        return x2JpushExtrasVo;
    }
    
    public void setX2JpushExtrasVo(X2JpushExtrasVo x2JpushExtrasVo) {
        this.x2JpushExtrasVo = x2JpushExtrasVo;
    }
    
   
}
