package vq.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import vq.utils.klentry;
import vq.utils.kvlist;
import vq.utils.kvvnode;
import vq.utils.utils;

//----------------------------------------------------------------------------------------

    // request wrapper that delegates to the original req, but handles its own
    // query string, request URI, servlet path and path info.

    class fwdreq extends req
    {
        // the wrapped request
        req request;

        /**
         * Values come back in the order they appear in the query string. A key with no values
         * gives null, not an empty array.
         */
        public String[] getParameterValues(String k)
        {
            // The own query string is used only when it is non-empty. Null or "" falls through to
            // the wrapped request.
            if (queryString != null && ! queryString.equals(""))
            {
                if (parameters == null)
                {
                    // Parsed once, on first use. parameters is not rebuilt if queryString changes afterwards.
                    parseQueryString();
                }

                kvvnode vals = (kvvnode) parameters.get(k);

                if (vals == null)
                {
                    return null;
                }
                else
                {
                    if (vals.values.count() == 0)
                    {
                        return null;
                    }

                    String[] retval = new String[vals.values.count()];

                    klentry e = vals.values.first();
                    int i = 0;
                    while (e != null)
                    {
                        retval[i] = e.key;
                        e = e.next();
                        i++;
                    }

                    return retval;
                }
            }
            else // no query string of our own
            {
                return request.getParameterValues(k);
            }
        }

        public boolean isRequestedSessionIdFromURL()
        {
            return request.isRequestedSessionIdFromURL();
        }

        public ServletInputStream getInputStream() throws IOException
        {
            return request.getInputStream();
        }

        public BufferedReader getReader() throws IOException
        {
            return request.getReader();
        }

        public int getIntHeader(String name)
        {
            return request.getIntHeader(name);
        }

        /**
         * Example: "a=1&b=2&a=3" gives a -> [1, 3] and b -> [2]. Keys and values are trimmed
         * before decoding, and a repeated key shares one node.
         */
        void parseQueryString()
        {
            parameters = new kvlist();

            StringBuffer keyBuf = null;
            StringBuffer valBuf = null;

            int i = 0;

            while (i < queryString.length())
            {
                keyBuf = new StringBuffer();
                valBuf = new StringBuffer();

                // key

                while (i < queryString.length())
                {
                    // A key ends at '=', or at '&' when it has no value: "flag&x=1" gives the
                    // key "flag" with the value "" and the key "x" with the value "1".
                    char c = queryString.charAt(i);
                    if (c == '=' || c == '&')
                    {
                        break;
                    }

                    keyBuf.append(c);

                    i++;
                }

                // Steps past the '=', so the value loop starts after it. At a '&' the value loop
                // stops at once.
                if (i < queryString.length() && queryString.charAt(i) == '=')
                {
                    i++;
                }
                // value

                while (i < queryString.length())
                {
                    char c = queryString.charAt(i);
                    if (c == '&')
                    {
                        break;
                    }
                    valBuf.append(c);
                    i++;
                }

                // Steps past the '&' before the next pair.
                i++;
                // decode, then add to query string data

                final String keyStr = utils.qsDecode(keyBuf.toString().trim());
                final String valStr = utils.qsDecode(valBuf.toString().trim());

                kvvnode val = (kvvnode) parameters.get(keyStr);

                if (val == null)
                {
                    val = new kvvnode(keyStr);
                    parameters.add(val);
                }

                val.values.addData(valStr);
            }
        }

        public String getRemoteHost()
        {
            return request.getRemoteHost();
        }

        public Enumeration getParameterNames()
        {
            if (queryString != null && ! queryString.equals(""))
            {
                if (parameters == null)
                {
                    parseQueryString();
                }
                // Whenever queryString is non-empty, the names come from this object's own parse and not
                // from the wrapped request.
                return parameters.enumKeys();
            }
            else // no query string of our own
            {
                return request.getParameterNames();
            }
        }

        public long getDateHeader(String name)
        {
            return request.getDateHeader(name);
        }

        public HttpSession getSession(boolean create)
        {
            return request.getSession(create);
        }

        public HttpSession getSession()
        {
            return request.getSession();
        }

        public boolean isRequestedSessionIdValid()
        {
            return request.isRequestedSessionIdValid();
        }

        public String getContentType()
        {
            return request.getContentType();
        }

        public String getServerName()
        {
            return request.getServerName();
        }

        public String getScheme()
        {
            return request.getScheme();
        }

        public String getProtocol()
        {
            return request.getProtocol();
        }

        public String getParameter(String k)
        {
            // use our own query string if we have one, otherwise ask the wrapped request

            if (queryString != null && !queryString.equals(""))
            {
                if (parameters == null)
                {
                    parseQueryString();
                }

                // When a key repeats, this returns the same value as the first element of
                // getParameterValues.
                kvvnode val = (kvvnode) parameters.get(k);

                if (val == null)
                {
                    return null;
                }
                else
                {
                    klentry first = val.values.first();
                    if (first == null)
                    {
                        return null;
                    }
                    return first.key;
                }
            }
            else // no query string of our own
            {
                return request.getParameter(k);
            }
        }

        public Cookie[] getCookies()
        {
            return request.getCookies();
        }

        public String getRequestedSessionId()
        {
            return request.getRequestedSessionId();
        }

        public int getContentLength()
        {
            return request.getContentLength();
        }

        public String getCharacterEncoding()
        {
            return request.getCharacterEncoding();
        }

        public String getQueryString()
        {
            return queryString;
        }

        public int getServerPort()
        {
            return request.getServerPort();
        }

        public String getRemoteUser()
        {
            return request.getRemoteUser();
        }

        public String getHeader(String header)
        {
            return request.getHeader(header);
        }

        public Object getAttribute(String name)
        {
            return request.getAttribute(name);
        }

        public void setAttribute(String key, Object val)
        {
            request.setAttribute(key, val);
        }

        public boolean isRequestedSessionIdFromCookie()
        {
            return request.isRequestedSessionIdFromCookie();
        }

        public String getServletPath()
        {
            return servletPath;
        }

        fwdreq (req r)
        {
            this.request = r;

            // server is copied after init(), so the wrapped request's value is the one that remains.
            init();

            server = request.server;
        }

        public String getAuthType()
        {
            return request.getAuthType();
        }

        public boolean isRequestedSessionIdFromUrl()
        {
            return request.isRequestedSessionIdFromUrl();
        }

        public String getMethod()
        {
            return request.getMethod();
        }

        public Enumeration getAttributeNames()
        {
            return request.getAttributeNames();
        }

        public Enumeration getHeaderNames()
        {
            return request.getHeaderNames();
        }

        public String getRemoteAddr()
        {
            return request.getRemoteAddr();
        }

        // in this case, we handle this one
        public String getRequestURI()
        {
            // Like getQueryString and getServletPath, this is answered from this object's own
            // field rather than the wrapped request.
            return requestURI;
        }

        public String getPathTranslated()
        {
            // An empty pathInfo means there is no extra path and is reported as null, as the servlet API
            // expects. A null pathInfo throws here. A non-empty path is resolved through the wrapped
            // request's getRealPath.
            if (pathInfo.equals(""))
            {
                return null;
            }
            else
            {
                return getRealPath(pathInfo);
            }
        }

        public String getRealPath(String path)
        {
            return request.getRealPath(path);
        }

        public String getPathInfo()
        {
            if (pathInfo.equals(""))
            {
                return null;
            }
            else
            {
                return pathInfo;
            }
        }
    }
