/* Host platform stand-in (not the platform): marks a plug-in that answers confirmation boxes. */
package kd.bos.form;

public interface IConfirmCallBack {
}
