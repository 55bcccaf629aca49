package com.torvinor.module.ua.entity

/**
 * The answer of getAgreementInfos.
 */
class AgreementInfosEntity {
    var infoEntities: List<AgreementInfoEntity?>? = null
}
