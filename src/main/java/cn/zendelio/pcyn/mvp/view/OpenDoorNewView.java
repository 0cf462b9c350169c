/*
 * Declares no methods, so implementing it adds no obligations.
 */
package cn.zendelio.pcyn.mvp.view;

public interface OpenDoorNewView {
}
