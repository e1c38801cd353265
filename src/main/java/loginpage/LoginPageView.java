package loginpage;

import com.common.account.adapter.AbstractLoginAdapter;

/**
 * A login page that logs in through one adapter (phone, email, tourist loading).
 */
public interface LoginPageView {
    void setLoginAdapter(AbstractLoginAdapter adapter);
}
