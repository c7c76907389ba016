/* Host platform stand-in (not the platform): a toolbar; a click on one of its items reaches its listeners. */
package kd.bos.form.control;

public class Toolbar extends Control {
}
