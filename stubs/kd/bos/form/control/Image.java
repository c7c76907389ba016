/* Host platform stand-in (not the platform): an image control. */
package kd.bos.form.control;

public class Image extends Control {
    public void setUrl(String url) {
        getView().record(getKey(), url);
    }
}
