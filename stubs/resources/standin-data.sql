-- Demo data of the SQL Server stand-in (not the company's): one user of the Lyon agency, that
-- agency's villes and chantiers, the enseignes, and interventions and an absence around today.

INSERT INTO Utilisateurs (UserID, Login, MotDePasse, Nom, Prenom, Fonction, Agence) VALUES
    (1, 'demo', 'demo', 'Martin', 'Paul', 'Technicien', 'Lyon'),
    (2, 'autre', 'autre', 'Durand', 'Julie', 'Technicienne', 'Paris');

INSERT INTO VAgenceVille (Agence, VilleID, Departement, Villes_Libelle) VALUES
    ('Lyon', 1, '69', 'Lyon'),
    ('Lyon', 2, '69', 'Villeurbanne'),
    ('Lyon', 3, '38', 'Vienne'),
    ('Paris', 4, '75', 'Paris');

INSERT INTO VEnseigne (IdEnseigne, Typesociete_Libelle, Groupement_Libelle, Enseigne_Libelle) VALUES
    (1, 'Grande distribution', 'Groupe Alpha', 'Alpha Market'),
    (2, 'Grande distribution', 'Groupe Alpha', 'Alpha Express'),
    (3, 'Indépendant', 'Sans groupement', 'Boutique Bêta');

INSERT INTO VChantier (IdChantier, NoBC, Agence, NoClient, RaisonSociale, Enseigne_Libelle, Villes_Libelle,
                       Departement, VilleID, IdEnseigne, S_LibelleEtat_Chantier) VALUES
    (1, 'BC1001', 'Lyon', 'C001', 'Alpha Market Lyon Part-Dieu', 'Alpha Market', 'Lyon', '69', 1, 1, 'En cours'),
    (2, 'BC1002', 'Lyon', 'C002', 'Boutique Bêta Villeurbanne', 'Boutique Bêta', 'Villeurbanne', '69', 2, 3, 'Planifié'),
    (3, 'BC1003', 'Lyon', 'C003', 'Alpha Express Vienne', 'Alpha Express', 'Vienne', '38', 3, 2, 'Annulé'),
    (4, 'BC2001', 'Paris', 'C004', 'Alpha Market Paris Bercy', 'Alpha Market', 'Paris', '75', 4, 1, 'En cours');

INSERT INTO VIntervention (IdIntervention, UserID, Date_Debut_Inter, Date_Fin_Inter, IdTypeIntervention,
                           LibelleTypeIntervention, Villes_Libelle, IdChantier, IdEnseigne, VilleID, RaisonSociale,
                           Commentaires) VALUES
    (1, 1, DATEADD(HOUR, 8, CAST(CURRENT_DATE AS TIMESTAMP)), DATEADD(HOUR, 12, CAST(CURRENT_DATE AS TIMESTAMP)),
        1, 'Installation', 'Lyon', 1, 1, 1, 'Alpha Market Lyon Part-Dieu', NULL),
    (2, 1, DATEADD(HOUR, 14, CAST(CURRENT_DATE AS TIMESTAMP)), DATEADD(HOUR, 17, CAST(CURRENT_DATE AS TIMESTAMP)),
        5, 'SAV', 'Villeurbanne', 2, 3, 2, 'Boutique Bêta Villeurbanne', 'Caisse en panne'),
    (3, 1, DATEADD(HOUR, 33, CAST(CURRENT_DATE AS TIMESTAMP)), DATEADD(HOUR, 35, CAST(CURRENT_DATE AS TIMESTAMP)),
        4, 'Prévisite', 'Vienne', 3, 2, 3, 'Alpha Express Vienne', NULL),
    (4, 1, DATEADD(HOUR, -7 * 24 + 13, CAST(CURRENT_DATE AS TIMESTAMP)), DATEADD(HOUR, -7 * 24 + 16, CAST(CURRENT_DATE AS TIMESTAMP)),
        3, 'Formation client', 'Lyon', 1, 1, 1, 'Alpha Market Lyon Part-Dieu', NULL),
    (5, 2, DATEADD(HOUR, 9, CAST(CURRENT_DATE AS TIMESTAMP)), DATEADD(HOUR, 12, CAST(CURRENT_DATE AS TIMESTAMP)),
        2, 'Mise en service', 'Paris', 4, 1, 4, 'Alpha Market Paris Bercy', NULL);

INSERT INTO VAbsence (UserID, DateDeb, DateFin, IdTypeAbsence, LibelleTypeAbsence, Commentaires) VALUES
    (1, DATEADD(DAY, -7, CAST(CURRENT_DATE AS TIMESTAMP)), DATEADD(HOUR, -7 * 24 + 23, CAST(CURRENT_DATE AS TIMESTAMP)),
        1, 'Congés payés', NULL);
