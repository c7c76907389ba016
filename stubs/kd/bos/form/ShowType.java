/* Host platform stand-in (not the platform): where a shown form opens. */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal
}
