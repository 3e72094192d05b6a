/*
 * Builds a record from a creation time, an action, a value, a type, a time window and associated
 * IDs, which create returns as ContentValues.
 */
package mk.app.service.sense;

import android.content.ContentValues;

public interface KnowledgePatternBuildable
{
    void setCreateTime(long timestamp);

    void setAction(String action); 

    void setValue(Object obj);

    void setType(int type);

    void setTimeStamp(int begin, int aftertime);

    void addAssociation(String ID);
    
    ContentValues create();
}
