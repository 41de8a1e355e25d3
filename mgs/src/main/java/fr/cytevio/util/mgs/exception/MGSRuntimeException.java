package fr.cytevio.util.mgs.exception;

/**
 * 
 * All libMGS non recoverable runtime errors should extend this class.
 *
 */
public class MGSRuntimeException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        /**
         * Unchecked, so configure and submit callers need not declare it.
         */
        public MGSRuntimeException(String message) {
                super(message);
        }
}
