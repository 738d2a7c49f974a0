/*
 * Lists the UI states of a request in loading, error and result families, one variant per display
 * style, and maps each status to its family.
 */
package com.solrebex.toolslibrary.net;

public enum ViewStatus {

    LOADING_NO, LOADING_DIALOG, LOADING_VIEW,

    ERROR_NO, ERROR_TOAST, ERROR_VIEW,

    EMPTY, SUCCESS;

    public final boolean isLoadingStatus(){
        return this == LOADING_NO || this == LOADING_DIALOG || this == LOADING_VIEW;
    }

    public final boolean isErrorStatus(){
        return this == ERROR_NO || this == ERROR_TOAST || this == ERROR_VIEW;
    }

    public final boolean isSuccessStatus(){
        // EMPTY counts as a successful outcome, along with SUCCESS.
        return this == EMPTY || this == SUCCESS;
    }

}
