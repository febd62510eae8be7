/*
 * Plain holder for a listed app: a display name, an id, an icon URL and a priority, each read and
 * written only through its getter and setter with no checks.
 */
package fakecall.app.com.fakecall.model;

public class ModelAppOther {
    private String nameApp;
    private String idApp;
    private String urlIcon;
    /**
     * Being an int, prio is 0 until setPrio is called.
     */
    private int prio;

    public int getPrio() {
        return prio;
    }

    public void setPrio(int prio) {
        this.prio = prio;
    }

    public String getNameApp() {
        return nameApp;
    }

    public void setNameApp(String nameApp) {
        this.nameApp = nameApp;
    }

    public String getIdApp() {
        return idApp;
    }

    public void setIdApp(String idApp) {
        this.idApp = idApp;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }
}
