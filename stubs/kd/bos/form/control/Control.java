/* Host platform stand-in (not the platform): a control of a form, keeping the listeners that plug-ins add to it. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.mvc.form.FormView;

public class Control {
    private String key;
    private FormView view;
    protected final List<Object> listeners = new ArrayList<>();

    /** Called by the view that creates the control from its form's metadata. */
    public void bind(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public FormView getView() {
        return view;
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    /** The listeners of one kind, in the order they were added. */
    public <T> List<T> getListeners(Class<T> kind) {
        return listeners.stream().distinct().filter(kind::isInstance).map(kind::cast).collect(Collectors.toList());
    }
}
