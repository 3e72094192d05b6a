package mk.app.service.data;

/**
 * Base of parsed server responses; ObjectParser.setParseFail takes one.
 */
public class BaseResponse {
}
