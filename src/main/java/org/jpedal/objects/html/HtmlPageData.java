package org.jpedal.objects.html;

/**
 * what the HTML output keeps from one page to the next; the form writers keep their shared data
 * here so that every page adds to it
 */
public class HtmlPageData {

    /**
     * one object for all pages; null until a form writer sets it
     */
    private Object sharedFormData;

    public Object getSharedFormData() {
        return sharedFormData;
    }

    public void setSharedFormData(final Object sharedFormData) {
        this.sharedFormData = sharedFormData;
    }
}
