/*
 * Declares a paged walkthrough: its page layouts, a content container, a next button and loading
 * pages by index.
 */
package mk.app.service.widget;

import android.view.View;

public interface WalkThroughTutorial {
	
	public void setPages(int[] pageResourceArray);
	public void setNextButton(int buttonId, View.OnClickListener teminalArgument);
    public boolean loadPage(int pageIndex);
    public boolean isLastPage();
	public void setContentContainer(int id);
}
