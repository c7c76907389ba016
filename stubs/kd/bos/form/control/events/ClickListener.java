/* Host platform stand-in (not the platform): hears button clicks. */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void click(EventObject evt) {
    }
}
