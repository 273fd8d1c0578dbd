/*
 * IOException carrying a backend error code, replaced by "backend_error" when null, together with
 * the PlanQuota passed with the failure.
 */
package br.com.evtevio.app;

import java.io.IOException;

public final class BackendException extends IOException {
        public final String errorCode;
        public final PlanQuota response;
        public BackendException(String code, PlanQuota quota) {
            super(code == null ? "backend_error" : code);
            errorCode = code == null ? "backend_error" : code;
            response = quota;
        }
    }
