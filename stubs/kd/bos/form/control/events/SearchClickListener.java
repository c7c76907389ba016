/* Host platform stand-in (not the platform): hears filter container searches. */
package kd.bos.form.control.events;

public interface SearchClickListener {
    void click(SearchClickEvent evt);
}
