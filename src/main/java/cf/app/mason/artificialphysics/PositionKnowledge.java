/*
 * Knowledge item carrying a node's position, filled by postPosition and recorded per creator by
 * handlePosition.
 */
package cf.app.mason.artificialphysics;

import cf.api.ApplicationKnowledge;
import cf.api.CyberApplication;

class PositionKnowledge extends ApplicationKnowledge {
    
    double posx,posy;
    
    PositionKnowledge(CyberApplication app)
    {
        super(app);
        // NaN until the poster assigns coordinates.
        posx = Double.NaN;
        posy = Double.NaN;
    }
    
    public String logRepLong()
    {
        return super.logRepLong() + " Position: ("+posx+","+posy+")";
    }
}
