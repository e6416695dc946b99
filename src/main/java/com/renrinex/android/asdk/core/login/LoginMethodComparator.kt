/*
 * Orders login methods by method_id, ascending; compareValues puts a null id first.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.core.net.entity.LoginMethod

class LoginMethodComparator : Comparator<LoginMethod> {
    override fun compare(first: LoginMethod, second: LoginMethod): Int {
        return compareValues(first.method_id, second.method_id)
    }

}
