/*
 * Abstract parser base: subclasses parse text or keyed objects and expose a result. type starts at
 * -1.
 */
package mk.app.service.data;

public abstract class ObjectParser {
    protected int type = -1;

    public int getType(){
        return type;
    }

    public abstract void parse(String xml);
    public abstract Object parse(Object obj, String key);
    public abstract Object getParserObject();

    /**
     * A no-op hook that subclasses may override to mark a response as failed.
     */
    protected void setParseFail(BaseResponse response) {};
}
