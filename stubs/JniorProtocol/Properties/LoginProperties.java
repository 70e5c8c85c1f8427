/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Properties;

/**
 * The user and password of a login, and the login level that the device gave it.
 */
public class LoginProperties
{
    private final String username;
    private final String password;
    private int loginLevel = -1;

    public LoginProperties(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public int getLoginLevel()
    {
        return loginLevel;
    }

    public void setLoginLevel(int loginLevel)
    {
        this.loginLevel = loginLevel;
    }
}
