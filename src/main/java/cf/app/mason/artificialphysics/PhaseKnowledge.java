/*
 * Knowledge item carrying a phase number, posted by postPhase and mapped by handlePhase through
 * phase%4 to a goal point.
 */
package cf.app.mason.artificialphysics;

import cf.api.ApplicationKnowledge;
import cf.api.CyberApplication;

class PhaseKnowledge extends ApplicationKnowledge {
    
    int phase=0;
    
    PhaseKnowledge(CyberApplication app)
    {
        super(app);
    }
    
    public String logRepLong()
    {
        return super.logRepLong() + " Phase "+ phase;
    }
}
