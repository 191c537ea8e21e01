// Stand-in of the host framework (the real one cannot be had): marks a visual document that can be zoomed.
package so.kernel.client;

public interface Zoomable {
}
