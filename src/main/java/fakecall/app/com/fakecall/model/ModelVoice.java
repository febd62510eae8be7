/*
 * Record for a voice or music list item, with its path and selection flag.
 */
package fakecall.app.com.fakecall.model;

public class ModelVoice {
    public boolean selected;
    public String name;
    public String time;
    public String size;
    public boolean isMusic;
    public String path;
}
