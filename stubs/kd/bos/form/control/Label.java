/* Host platform stand-in (not the platform): a text label. */
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        getView().record(getKey(), text);
    }
}
