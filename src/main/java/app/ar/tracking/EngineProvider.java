package app.ar.tracking;

/** Provide supported AR engines */
public interface EngineProvider {

	/** The engine used for running an AR session */
	enum Engine {
		/**
		 * The AR back ends a session may run on.
		 */
		VUFORIA_ENGINE, METAIO_ENGINE, WIKITUDE_ENGINE, ARKIT_ENGINE, ARCORE_ENGINE, BRIDGE_ENGINE
	}
}
