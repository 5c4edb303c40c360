/*
 * Extends BaseResult with a body holding a count and a list of rows, each exposing one int enable
 * value. HttpInterface.isActivation returns this type.
 */
package com.syvetia.gvg.model;

import com.syvetia.gvg.base.BaseResult;

import java.util.List;

public class SqlIsActivationResult extends BaseResult {

   public BodyResult body;

    public BodyResult getBody() {
        return body;
    }

    public void setBody(BodyResult body) {
        this.body = body;
    }

    /**
     * Both nested classes are non-static inner classes, so each instance needs an enclosing
     * SqlIsActivationResult and cannot be created on its own.
     */
    public class BodyResult{

        private int cnt;

        private List<SqlIsActivation> rows;

        public int getCnt() {
            return cnt;
        }

        public void setCnt(int cnt) {
            this.cnt = cnt;
        }

        public List<SqlIsActivation> getRows() {
            return rows;
        }

        public void setRows(List<SqlIsActivation> rows) {
            this.rows = rows;
        }
    }
    public class SqlIsActivation{

        private int enable;
        public int getEnable() {
            return enable;
        }
    }
}
