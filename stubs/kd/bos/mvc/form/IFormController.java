/* Host platform stand-in (not the platform): the controller of a form. */
package kd.bos.mvc.form;

public interface IFormController {
    void loadData();
}
