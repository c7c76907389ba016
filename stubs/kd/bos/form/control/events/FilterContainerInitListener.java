/* Host platform stand-in (not the platform): hears a filter container's init. */
package kd.bos.form.control.events;

public interface FilterContainerInitListener {
    void filterContainerInit(FilterContainerInitEvent evt);
}
