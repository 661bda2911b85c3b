package com.sonyericsson.credentialmanagerservice;

interface ICredentialManagerIpcService {
    int getCredential(String keyId, out String[] creds);
}
