package org.brarimex.foundation3.core.commandline;

import java.util.ArrayList;
import java.util.List;

/**
 * Getopt-style command line parsing. Options are single letters after a dash ("-i", "-iu"); an option
 * that takes a parameter reads the rest of its token or the next token ("-xtxt", "-x txt"). "--" ends
 * the options. Every other token is a file. Letters are returned as they come: the caller decides which
 * are unknown.
 */
public class Arguments {

    private String[] _usage = new String[0];

    private final List<Character> _options = new ArrayList<Character>();

    private final List<String> _parameters = new ArrayList<String>();

    private final List<String> _files = new ArrayList<String>();

    private int _position = -1;

    /**
     * @param usage
     *            the lines {@link #printUsage()} prints.
     */
    public void setUsage(String[] usage) {
        _usage = usage;
    }

    /**
     * Splits the command line into options, their parameters and files.
     *
     * @param argv
     *            the command line.
     * @param optionsTakingAParameter
     *            the option letters that are followed by a parameter.
     */
    public void parseArgumentTokens(String[] argv, char[] optionsTakingAParameter) {
        String withParameter = new String(optionsTakingAParameter);
        boolean optionsEnded = false;
        for (int i = 0; i < argv.length; i++) {
            String token = argv[i];
            if (optionsEnded || token.length() < 2 || token.charAt(0) != '-') {
                _files.add(token);
            } else if ("--".equals(token)) { //$NON-NLS-1$
                optionsEnded = true;
            } else {
                for (int j = 1; j < token.length(); j++) {
                    char option = token.charAt(j);
                    _options.add(option);
                    if (withParameter.indexOf(option) >= 0) {
                        if (j + 1 < token.length()) {
                            _parameters.add(token.substring(j + 1));
                        } else {
                            _parameters.add(i + 1 < argv.length ? argv[++i] : null);
                        }
                        break;
                    }
                    _parameters.add(null);
                }
            }
        }
        _position = -1;
    }

    /**
     * @return the next option letter, or -1 when there is none left.
     */
    public int getArguments() {
        if (_position + 1 >= _options.size()) {
            return -1;
        }
        _position++;
        return _options.get(_position);
    }

    /**
     * @return the parameter of the option last returned by {@link #getArguments()}, or null.
     */
    public String getStringParameter() {
        return _position >= 0 && _position < _parameters.size() ? _parameters.get(_position) : null;
    }

    /**
     * @return the tokens that are not options or option parameters.
     */
    public List<String> getAllFiles() {
        return new ArrayList<String>(_files);
    }

    public void printUsage() {
        for (String line : _usage) {
            System.err.println(line);
        }
    }
}
