// Stand-in of the host framework (the real one cannot be had): what a rule error may be set on.
package so.kernel.core;

public interface MessageDestination {
}
